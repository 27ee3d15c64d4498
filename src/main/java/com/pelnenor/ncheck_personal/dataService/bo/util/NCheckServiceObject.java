package com.pelnenor.ncheck_personal.dataService.bo.util;

public class NCheckServiceObject<T> {

	public ReturnCode Code;
	
	public T ReturnValue;
	/**
	 * Getter for Code
	 *
	 * @return
	 *    code
	 */
	public ReturnCode getCode() {
		return Code;
	}
	/**
	 * Setter for Code
	 *
	 * @param code
	 */
	public void setCode(ReturnCode code) {
		this.Code = code;
	}
	/**
	 * Getter for Value
	 *
	 * @return
	 *     value
	 */
	public T getValue() {
		return ReturnValue;
	}
	/**
	 * Setter for Value
	 *
	 * @param value
	 */
	public void setValue(T value) {
		this.ReturnValue = value;
	}
	
	
	/**
	 * A new object starts as Error with a null value. It counts as failed until a code is set
	 * explicitly.
	 */
	public NCheckServiceObject(){
		this.Code=ReturnCode.Error;
	}
	public NCheckServiceObject(T value,ReturnCode code){
		this.ReturnValue=value;
		this.Code=code;
	}
}
