package com.pelnenor.ncheck_personal.dataService.network.util.dotNetType;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root
@Namespace(prefix = "b", reference = "http://schemas.microsoft.com/2003/10/Serialization/Arrays")
public class DotNetLongTypeWrapper {
	/**
	 * Element name comes from the field, value, not from the getValue and setValue accessor
	 * names.
	 */
	@Namespace(reference = "http://schemas.microsoft.com/2003/10/Serialization/Arrays")
	@Element
	private long value;

	public final long getValue() {
		return value;
	}

	public final void setValue(long value) {
		this.value = value;
	}

}
