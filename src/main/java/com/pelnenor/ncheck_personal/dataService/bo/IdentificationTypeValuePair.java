/*
 * Carries one identification value, its type, an optional image and a peripheral id for XML
 * exchange, keeping binary payloads as Base64 text. Byte-array setters encode into the text fields
 * and the get...Data methods decode them back. imageBitmap has no Element annotation, so it stays
 * local to the object and is not serialised.
 */
package com.pelnenor.ncheck_personal.dataService.bo;

import android.graphics.Bitmap;
import android.util.Base64;

import com.pelnenor.ncheck_personal.dataService.bo.common.IdentificationType;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Namespace(reference = "NCheck.Core.Model")
@Order(elements = { "IdType", "IdentificationValue", "ImageValue", "PeripheralId" })
@Root(name = "IdentificationTypeValuePair", strict = false)
public class IdentificationTypeValuePair

{

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private IdentificationType IdType;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String IdentificationValue;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String ImageValue;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private long PeripheralId;
	
	private Bitmap imageBitmap;
	
	public final IdentificationType getIdType() {
		return IdType;
	}

	public final void setIdType(IdentificationType value) {
		IdType = value;
	}

	public final String getIdentificationValue() {
		return IdentificationValue;
	}
	
	// Any decoding failure, including a null or malformed IdentificationValue, is caught and
	// reported as null, so callers must check the result.
	public final byte[] getIdentificationData(){
		try {
			return Base64.decode(IdentificationValue, Base64.DEFAULT);
		} catch (Exception e) {
			return null;
		}
		
	}

	public final void setIdentificationValue(String value) {

		IdentificationValue = value;
	}

	public final void setIdentificationValue(byte[] value) {

		// Base64.DEFAULT wraps the output with line breaks, which the decoder accepts, so a round
		// trip through getIdentificationData returns the original bytes.
		IdentificationValue = Base64.encodeToString(value, Base64.DEFAULT);
	}
	
	public final byte[] getImageData(){
		try {
			return Base64.decode(ImageValue, Base64.DEFAULT);
		} catch (Exception e) {
			return null;
		}
		
	}

	public final String getImageValue() {
		return ImageValue;
	}

	// The only setter for ImageValue takes raw bytes. getImageValue returns the encoded text, and
	// getImageData decodes it with the same null-on-failure rule.
	public final void setImageValue(byte[] value) {
		ImageValue = Base64.encodeToString(value, Base64.DEFAULT);
	}

	public final long getPeripheralId() {
		return PeripheralId;
	}

	public final void setPeripheralId(long value) {
		PeripheralId = value;
	}

	/**
	 * @return the imageBitmap
	 */
	public Bitmap getImageBitmap() {
		return imageBitmap;
	}

	/**
	 * @param imageBitmap the imageBitmap to set
	 */
	public void setImageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
	}
}
