/*
 * Wraps a service result of any type together with a ReturnCode and a description. The constructor
 * sets all three, and the getters expose them read-only.
 */
package com.pelnenor.ncheck_personal.dataService.bo;

import com.pelnenor.ncheck_personal.dataService.bo.util.ReturnCode;

/**
 * NcheckResponse Class to encapsulate response from services
 */
public class NCheckCloudResponse<T> {
	private ReturnCode statusCode = ReturnCode.UNKNOWN_ERROR;
	private String statusDescription = null;
	private T returnValue = null;

	public NCheckCloudResponse(T returnValue, ReturnCode statusCode, String statusDescription) {
		this.returnValue = returnValue;
		this.statusCode = statusCode;
		this.statusDescription = statusDescription;
	}

	public ReturnCode getStatusCode() {
		return statusCode;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	public T getReturnValue() {
		return returnValue;
	}

	/**
	 * Builds a Code line and a Status line, followed by returnValue.toString(), or the text
	 * ReturnValue:null when the value is null.
	 */
	@Override
	public String toString() {
		StringBuilder sbuff = new StringBuilder();
		sbuff.append("Code: " + statusCode).append("\nStatus: " + statusDescription).append("\n");
		sbuff.append(((returnValue != null) ? returnValue.toString() : "ReturnValue:null"));
		return sbuff.toString();
	}
}
