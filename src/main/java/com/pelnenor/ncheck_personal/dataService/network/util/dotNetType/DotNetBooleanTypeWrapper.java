/*
 * Holds one boolean that Simple XML reads or writes as a "value" element, qualified by the .NET
 * serialization Arrays namespace, inside a root bound to prefix b.
 */
package com.pelnenor.ncheck_personal.dataService.network.util.dotNetType;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root
@Namespace(prefix = "b", reference = "http://schemas.microsoft.com/2003/10/Serialization/Arrays")
public class DotNetBooleanTypeWrapper {
	
	@Namespace(reference = "http://schemas.microsoft.com/2003/10/Serialization/Arrays")
	@Element
	private boolean value;

	public boolean isValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}
