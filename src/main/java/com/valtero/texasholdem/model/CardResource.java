/*
 * Maps a card number counted from 1 to an Android drawable resource id, and gives a generic card
 * image for anything outside 1 to 52. The single static method keeps no state, so it can be called
 * in any order. It subtracts one from the input and switches over the 52 results 0 to 51, so each
 * drawable's suffix is one less than the number passed in.
 */
package com.valtero.texasholdem.model;

import com.valtero.texasholdem.R;

public class CardResource {

	/**
	 * Worked examples: cardValue 1 becomes case 0 and returns card0. cardValue 14 becomes case 13
	 * and returns card13. cardValue 52 becomes case 51 and returns card51.
	 */
	public static int getCardResource(final int cardValue) {
		// The starting 0 is never returned, because every branch, the default included, assigns a
		// drawable before the break.
		int returnValue = 0;
		// The shift runs in int arithmetic, so Integer.MIN_VALUE minus one wraps around to
		// Integer.MAX_VALUE and lands in the default branch, like any other out-of-range input.
		switch (cardValue - 1) {
		case 0:
			returnValue = R.drawable.card0;
			break;
		case 1:
			returnValue = R.drawable.card1;
			break;
		case 2:
			returnValue = R.drawable.card2;
			break;
		case 3:
			returnValue = R.drawable.card3;
			break;
		case 4:
			returnValue = R.drawable.card4;
			break;
		case 5:
			returnValue = R.drawable.card5;
			break;
		case 6:
			returnValue = R.drawable.card6;
			break;
		case 7:
			returnValue = R.drawable.card7;
			break;
		case 8:
			returnValue = R.drawable.card8;
			break;
		case 9:
			returnValue = R.drawable.card9;
			break;
		case 10:
			returnValue = R.drawable.card10;
			break;
		case 11:
			returnValue = R.drawable.card11;
			break;
		case 12:
			returnValue = R.drawable.card12;
			break;
		case 13:
			returnValue = R.drawable.card13;
			break;
		case 14:
			returnValue = R.drawable.card14;
			break;
		case 15:
			returnValue = R.drawable.card15;
			break;
		case 16:
			returnValue = R.drawable.card16;
			break;
		case 17:
			returnValue = R.drawable.card17;
			break;
		case 18:
			returnValue = R.drawable.card18;
			break;
		case 19:
			returnValue = R.drawable.card19;
			break;
		case 20:
			returnValue = R.drawable.card20;
			break;
		case 21:
			returnValue = R.drawable.card21;
			break;
		case 22:
			returnValue = R.drawable.card22;
			break;
		case 23:
			returnValue = R.drawable.card23;
			break;
		case 24:
			returnValue = R.drawable.card24;
			break;
		case 25:
			returnValue = R.drawable.card25;
			break;
		case 26:
			returnValue = R.drawable.card26;
			break;
		case 27:
			returnValue = R.drawable.card27;
			break;
		case 28:
			returnValue = R.drawable.card28;
			break;
		case 29:
			returnValue = R.drawable.card29;
			break;
		case 30:
			returnValue = R.drawable.card30;
			break;
		case 31:
			returnValue = R.drawable.card31;
			break;
		case 32:
			returnValue = R.drawable.card32;
			break;
		case 33:
			returnValue = R.drawable.card33;
			break;
		case 34:
			returnValue = R.drawable.card34;
			break;
		case 35:
			returnValue = R.drawable.card35;
			break;
		case 36:
			returnValue = R.drawable.card36;
			break;
		case 37:
			returnValue = R.drawable.card37;
			break;
		case 38:
			returnValue = R.drawable.card38;
			break;
		case 39:
			returnValue = R.drawable.card39;
			break;
		case 40:
			returnValue = R.drawable.card40;
			break;
		case 41:
			returnValue = R.drawable.card41;
			break;
		case 42:
			returnValue = R.drawable.card42;
			break;
		case 43:
			returnValue = R.drawable.card43;
			break;
		case 44:
			returnValue = R.drawable.card44;
			break;
		case 45:
			returnValue = R.drawable.card45;
			break;
		case 46:
			returnValue = R.drawable.card46;
			break;
		case 47:
			returnValue = R.drawable.card47;
			break;
		case 48:
			returnValue = R.drawable.card48;
			break;
		case 49:
			returnValue = R.drawable.card49;
			break;
		case 50:
			returnValue = R.drawable.card50;
			break;
		case 51:
			returnValue = R.drawable.card51;
			break;

		// Zero, negative numbers and anything above 52 fall through to here, so callers always get
		// a real resource id back rather than 0.
		default:
			returnValue = R.drawable.card;
			break;
		}

		return returnValue;
	}

}
