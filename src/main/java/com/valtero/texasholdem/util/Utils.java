/*
 * Static helpers for the app's money, date and text formatting, for request and URL strings, and
 * for session state kept on AppState. parseCurrency takes its symbol from findCurrencySymbol, and
 * formatDate runs its input through parseTimeStamp before parsing it. saveCookies writes the
 * cookie store, the raw cookie string and the SSOID into AppState. clearUserCredentials sets those
 * back to null, along with the username, OTT and account id. Both need the activity's application
 * to be an AppState.
 */
package com.valtero.texasholdem.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

@SuppressLint({"SimpleDateFormat","DefaultLocale"})
public class Utils {
	
	// Shared by every call, with Locale.US symbols so the decimal separator stays a dot whatever
	// the device locale.
	public static DecimalFormat twoDecimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
	
	public static String formatBigDecimal(BigDecimal num){
		try{
			// The pattern has no grouping and rounds half-even, so 1234.567 gives "1234.57". A
			// null argument throws, and the catch returns "0.00".
			return twoDecimalFormat.format(num).replaceAll(",", "");
		}catch(Exception e){
			return twoDecimalFormat.format(BigDecimal.ZERO);
		}
	}
	
	public static void reportError(String error, String className){
	}
	
	public static String parseTimeStamp(String timeStamp){
		
		// replaceAll takes a regex, but these are literal letters: the 'T' between date and time
		// becomes a newline and each 'Z' is dropped.
		timeStamp = timeStamp.replaceAll("T", "\n");
		timeStamp = timeStamp.replaceAll("Z", "");
		
		return timeStamp;
		         
	}
	
	public static Calendar getDifferenceOfCalendars(Calendar dateOne, Calendar dateTwo){
		//difference of two calendars
		Calendar difference = Calendar.getInstance();
		// If dateTwo is later, the millisecond difference is negative.
		difference.setTimeInMillis(dateOne.getTimeInMillis() - dateTwo.getTimeInMillis());
		//remove zone offset
		difference.setTimeInMillis(difference.getTimeInMillis() - difference.get(Calendar.ZONE_OFFSET));
        return difference;
    }
	
	public static Calendar convertZoneOffset(Calendar dateOne){
		// Shifts and returns the caller's own Calendar rather than a new one.
		dateOne.setTimeInMillis(dateOne.getTimeInMillis() - dateOne.get(Calendar.ZONE_OFFSET));
		return dateOne;
	}
	
	public static String formatDate(String dateToConvert){
		
		String timeStamp = parseTimeStamp(dateToConvert);
		DateFormat startDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String startDateString = parseTimeStamp(timeStamp);
		startDateString = startDateString.replaceAll("\n", " ");
        
        try{
			Date startDate = startDateFormat.parse(startDateString);
			// The month abbreviation comes from the default locale. If parsing fails, the
			// space-joined input string is returned unchanged.
			DateFormat endDateFormat = new SimpleDateFormat("dd-MMM-yy HH:mm:ss");
			startDateString = endDateFormat.format(startDate);
		}catch(ParseException pe){
			pe.printStackTrace();
		}
        
        return startDateString;
	}
	
	public static String formatLiquidity(BigDecimal liquidity){
		
		String newLiquidity = "";
		
		if(liquidity.compareTo(new BigDecimal(1000)) >= 0){
			// The result keeps the input's scale, so 1234.56 becomes 1.23 and the text "1.23K".
			newLiquidity = String.valueOf(liquidity.divide(new BigDecimal(1000), BigDecimal.ROUND_DOWN));
			newLiquidity = new StringBuilder(newLiquidity).append("K").toString();
		}else{
			// Below 1000 the plain decimal text is kept, so 999.5 stays "999.5". Exactly 1000
			// gives "1K".
			newLiquidity = String.valueOf(liquidity);
		}
		return newLiquidity;
	}
	
	public static String parseEnumString(String enumString){
		String tmpString = enumString.toLowerCase();
		
		// The input needs at least one character. "ACCOUNT_BALANCE" becomes "Account balance".
		String resultString = tmpString.substring(0, 1).toUpperCase();
		resultString = resultString + tmpString.substring(1);
		
		resultString = resultString.replaceAll("_", " ");
		
		return resultString;
		
	}
	
	public static String setTrackingTag(String Url){
		if (Url == null){
			return null;
		}else{
			// A URL such as "page?id=1" gets "&" and "page" gets "?", ready for another parameter
			// to be appended.
			if(Url.indexOf("?") > 0){
				//param already exists
				return new StringBuilder(Url).append("&").toString();
			}else{
				return new StringBuilder(Url).append("?").toString();
			}
		}
	}
	
	public static String parseCurrency(String currency, BigDecimal value) {
        StringBuilder sb = new StringBuilder();
        String balanceString = "";
        // A null value yields "" without looking up the currency.
        if (value == null) {
            balanceString = "";
        } else {
            balanceString = value.setScale(2, BigDecimal.ROUND_HALF_EVEN).toString();
            currency = Utils.findCurrencySymbol(currency);
            // For a negative amount the minus goes before the symbol: −12.345 in GBP rounds
            // half-even to "-12.34" and becomes "-£12.34".
            if (balanceString.indexOf('-') == 0) {
                sb.append("-");
                sb.append(currency);
                sb.append(balanceString.subSequence(1, balanceString.length()));
                balanceString = sb.toString();
            } else {
                sb.append(currency);
                sb.append(balanceString);
                balanceString = sb.toString();
            }
        }

        return balanceString;
    }

    /**
     * Looks up the currency symbol based on the given argument
     */
    public static String findCurrencySymbol(final String accountCurrency) {
        String currencySymbol;

        if (accountCurrency == null || accountCurrency.trim().length() == 0) {
            return "";
        }

        final String curr = accountCurrency.toUpperCase();

        if ("GBP".equals(curr)) {
            currencySymbol = "\u00A3";
        } else if ("USD".equals(curr) || "AUD".equals(curr) || "CAD".equals(curr) || "SGD".equals(curr)) {
            currencySymbol = "$";
        } else if ("EUR".equals(curr)) {
            currencySymbol = "\u20AC";
        } else {
            // Matching ignores case, but an unknown code keeps its original text plus a space, so
            // "JPY" gives "JPY 12.34".
            currencySymbol = accountCurrency + " ";
        }

        return currencySymbol;
    }
	
	/**
     * Returns true if there is a hardware keyboard
     */
    public static boolean isHardwareKeyboardAvailable(Context context) {
        // Any keyboard type other than KEYBOARD_NOKEYS counts as present, KEYBOARD_UNDEFINED
        // included.
        return context.getResources().getConfiguration().keyboard != 
            Configuration.KEYBOARD_NOKEYS;
    }
    
    public static String truncateText(String text, int limit, String ending) {
        // The ending is added only when text is cut, so the result can be longer than limit. Null
        // text is returned as is.
        if (text != null && text.length() > limit) {
            text = text.substring(0, limit);
            if (ending != null) {
                text = text + ending;
            }
        }

        return text;
    }
    
    /**
     * Converts a string to a valid BigDecimal string (#.##)
     */
    public static String convertToBigDecimalString(String number) {
    	// Minus signs and commas are dropped too. "$1,234.5678" becomes "1234.5678" and then
    	// "1234.56", cut rather than rounded.
    	String newNumber = number.replaceAll("[^0-9.]", "");
    	String[] newNumbers = newNumber.split("\\.");
    	if (newNumbers.length > 1) {
    		int position = newNumber.indexOf(".");
    		if ((position + 3) < newNumber.length()) {
    			newNumber = newNumber.substring(0, position + 3);
    		}
    	}
		return newNumber;
    }
    
    /**
     * if number is valid, returns BigDecimal
     * If number is null or parsing fails, returns null
     */
    public static BigDecimal convertToBigDecimalOrNull(String number) {
    	BigDecimal numberBD = null;
		try {
			// Returns null for both null input and text BigDecimal rejects.
			numberBD = new BigDecimal(number);
		} catch (NumberFormatException e) {
		} catch (NullPointerException e){
		}
		
		return numberBD;
    }
    
    public static String addRequestParameters(String[] paramNames, String[] paramValues){
    	String postData = new String();
    	
    	if ((paramNames == null) || (paramValues == null)){
    		paramNames = new String[0];
            paramValues = new String[0];
    	}
        
        // Names and values are joined without encoding: {"a","b"} with {"1","2"} gives "a=1&b=2".
        // paramValues must be at least as long as paramNames.
        for (int i = 0; i < paramNames.length; i++) {
        	postData += paramNames[i] + "=" + paramValues[i];
			if (i < (paramNames.length - 1)) {
				postData += "&";
			}
        }
    	return postData;
    }

	public static void saveCookies(Activity currentActiivty,
			String cookies) {
		
		// cookies arrive as name=value pairs separated by semicolons
		BasicCookieStore cookieStore = new BasicCookieStore();
	    String[] cookiesList = cookies.split(";");
        String value, name;
        int index;
        Cookie c;
	    for(String cookie : cookiesList) {
            // Each pair must contain '='. The split happens at the first one, so a value may
            // itself contain '='.
            index = cookie.indexOf("=");
            name = cookie.substring(0, index);
            value = cookie.substring(index + 1, cookie.length());
            c = new BasicClientCookie(name, value);
            ((BasicClientCookie) c).setDomain(java.net.URI.create(AppState.BASE_URL).getHost());
            cookieStore.addCookie(c);
            
            // The name is trimmed here because pairs after a semicolon may begin with a space, as
            // in "a=1; ssoid=x".
            if (name.trim().equals("ssoid")) {
            	AppState.setSSOID(value);
            }
        }
	    
	    ((AppState) currentActiivty.getApplication()).setCookieStore(cookieStore);
	    AppState.setCookieString(cookies);
	}
	
	public static void clearUserCredentials(Context currentActivtiy){
		((AppState) currentActivtiy.getApplicationContext()).setUsername(null);
		((AppState) currentActivtiy.getApplicationContext()).setOTT(null);
		AppState.setSSOID(null);
		((AppState) currentActivtiy.getApplicationContext()).setCookieStore(null);
		AppState.setCookieString(null);
		((AppState) currentActivtiy.getApplicationContext()).setAccountId(null);
	}
	
	public static final byte[] getSHA256Hash(String arg) {
		MessageDigest md = null;
		try {
		    md = MessageDigest.getInstance("SHA-256");
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	    md.reset();
	    // Uses the platform default charset and returns the 32-byte digest.
	    return md.digest(arg.getBytes());
	}

}
