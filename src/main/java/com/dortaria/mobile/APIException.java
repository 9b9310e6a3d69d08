package com.dortaria.mobile;

/**
 * Thrown when a method is called when a connection to a Diffusion server
 * is not established.
 */
public class APIException extends Exception {
    
	/**
	 * A fixed serialization ID keeps serialized instances compatible when the class is rebuilt.
	 */
	private static final long serialVersionUID = 245882917279209290L;

	// Creates an instance of APIException.
	public APIException() {
    }

    // Creates an instance of APIException.
    public APIException(String message) {
        super(message);
    }
}
