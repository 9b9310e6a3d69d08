/*
 * Carries the reality check state between Android components as a Parcelable. writeToParcel writes
 * the status, play time, profit and loss, and timer. The private Parcel constructor, reached
 * through CREATOR, reads them back. The timer can be set but has no getter here.
 */
package com.valtero.texasholdem.model.objecthandler;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of the reality check timer as the back end reports it (ACTIVE, EXPIRED, DISABLED, or
 * ERROR when the call failed), with the play details sent when it has expired.
 */
public class RealityCheckTimer implements Parcelable {

    private String status;
    private int playTime;
    private double profitAndLoss;
    private int timer;

    public RealityCheckTimer() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public double getProfitAndLoss() {
        return profitAndLoss;
    }

    public void setProfitAndLoss(double profitAndLoss) {
        this.profitAndLoss = profitAndLoss;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The Parcel constructor must read the fields in this same order and with the same types,
        // or the parcel is misread. Any field added here needs a matching read there.
        out.writeString(status);
        out.writeInt(playTime);
        out.writeDouble(profitAndLoss);
        out.writeInt(timer);
    }

    private RealityCheckTimer(Parcel in) {
        status = in.readString();
        playTime = in.readInt();
        profitAndLoss = in.readDouble();
        timer = in.readInt();
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild instances from a parcel, so it
     * must stay public static and keep that name.
     */
    public static final Creator<RealityCheckTimer> CREATOR = new Creator<RealityCheckTimer>() {
        @Override
        public RealityCheckTimer createFromParcel(Parcel in) {
            return new RealityCheckTimer(in);
        }

        @Override
        public RealityCheckTimer[] newArray(int size) {
            return new RealityCheckTimer[size];
        }
    };
}
