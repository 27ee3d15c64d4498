/*
 * Holds one string for Simple XML under the .NET serialization Arrays namespace. Its element is
 * named "string" after the field, and the root is bound to prefix b.
 */
package com.pelnenor.ncheck_personal.dataService.network.util.dotNetType;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root
@Namespace(prefix = "b", reference = "http://schemas.microsoft.com/2003/10/Serialization/Arrays")
public class DotNetStringTypeWrapper {
	@Namespace(reference = "http://schemas.microsoft.com/2003/10/Serialization/Arrays")
	@Element
	private String string;

	public final String getString() {
		return string;
	}

	public final void setString(String string) {
		this.string = string;
	}

}
