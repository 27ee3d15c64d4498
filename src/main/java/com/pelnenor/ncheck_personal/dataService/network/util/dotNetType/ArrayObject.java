/*
 * Maps a list to XML with Simple XML under the .NET serialization Arrays namespace. Items are
 * written inline with no wrapping list element.
 */
package com.pelnenor.ncheck_personal.dataService.network.util.dotNetType;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@Root(name = "WrappedStringObject")
@NamespaceList({ @Namespace(reference = "http://schemas.microsoft.com/2003/10/Serialization/Arrays") })
public class ArrayObject {
	
	// The declared entry type is Object, so elements of any class can be placed in the list.
	@ElementList(name= "WrappedElementList", inline=true, type = Object.class)
	private List<?> list;

	public final List<?> getList() {
		return list;
	}

	public final void setList(List<?> list) {
		this.list = list;
	}

}
