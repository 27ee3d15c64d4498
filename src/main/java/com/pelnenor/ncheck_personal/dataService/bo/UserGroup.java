/*
 * Maps a user group to and from XML in the NCheck.Core.Model namespace with the Simple XML
 * framework. Each field becomes an element of its own name, in the order @Order lists, with
 * SystemId coming from the inherited entity. Every element is optional, so a group read without
 * UserGroupId keeps 0. Fields are public as well as exposed through accessors, and dates are
 * stored as strings that only the accessors convert through DateUtil.
 */
package com.pelnenor.ncheck_personal.dataService.bo;

import com.pelnenor.ncheck_personal.dataService.bo.common.UserGroupRole;
import com.pelnenor.ncheck_personal.dataService.bo.internal.NCheckCustomerwiseEntity;
import com.pelnenor.ncheck_personal.dataService.util.DateUtil;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * strict = false lets the reader ignore elements not declared here instead of failing.
 */
@Root(name = "UserGroup", strict = false)
@Namespace(reference = "NCheck.Core.Model")
@Order(elements = {"SystemId", "CreatedDate", "CustomerId", "Description", "LongField1", "LongField2", "LongField3",
        "LongField4", "LongField5", "ModifiedDate", "Name", "Role", "StringField1", "StringField2", "StringField3",
        "StringField4", "StringField5", "UserGroupId"})
public class UserGroup extends NCheckCustomerwiseEntity {

    // Public and a raw string, so code that writes this field directly skips the DateUtil
    // conversion that the date accessors apply.
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public String CreatedDate;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public long CustomerId;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public String Description;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public long LongField1;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public long LongField2;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public long LongField3;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public long LongField4;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public long LongField5;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public String ModifiedDate;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public String Name;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public UserGroupRole Role;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public String StringField1;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public String StringField2;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public String StringField3;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public String StringField4;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public String StringField5;
    // Unlike UserId in User, this id is optional; when it is absent from the XML it stays 0.
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public long UserGroupId;

    // Accessors here are final, so subclasses cannot override them; the created-date pair below is
    // the exception.
    public final long getUserGroupId() {
        return UserGroupId;
    }

    public final void setUserGroupId(long value) {
        UserGroupId = value;
    }


    public final String getName() {
        return Name;
    }

    public final void setName(String Name) {
        this.Name = Name;
    }

    public final String getDescription() {
        return Description;
    }

    public final void setDescription(String Description) {
        this.Description = Description;
    }

    public final UserGroupRole getRole() {
        return Role;
    }

    public final void setRole(UserGroupRole Role) {
        this.Role = Role;
    }

    public final long getCustomerId() {
        return CustomerId;
    }

    public final void setCustomerId(long CustomerId) {
        this.CustomerId = CustomerId;
    }

    // Unlike the other accessors, this pair is not final. DateUtil parses the stored string on
    // each call.
    public Date getCreatedDate() {
            return DateUtil.getDate(CreatedDate);
       }

       public void setCreatedDate(Date value) {
            CreatedDate = DateUtil.getDate(value);
       }

    public final Date getModifiedDate() {
        return DateUtil.getDate(ModifiedDate);
    }

    // Replaces the stored string with DateUtil's rendering of the given date.
    public final void setModifiedDate(Date value) {
        ModifiedDate = DateUtil.getDate(value);
    }

    public final String getStringField1() {
        return StringField1;
    }

    public final void setStringField1(String value) {
        StringField1 = value;
    }

    public final String getStringField2() {
        return StringField2;
    }

    public final void setStringField2(String value) {
        StringField2 = value;
    }

    public final String getStringField3() {
        return StringField3;
    }

    public final void setStringField3(String value) {
        StringField3 = value;
    }

    public final String getStringField4() {
        return StringField4;
    }

    public final void setStringField4(String value) {
        StringField4 = value;
    }

    public final String getStringField5() {
        return StringField5;
    }

    public final void setStringField5(String value) {
        StringField5 = value;
    }

    public final long getLongField1() {
        return LongField1;
    }

    public final void setLongField1(long value) {
        LongField1 = value;
    }

    public final long getLongField2() {
        return LongField2;
    }

    public final void setLongField2(long value) {
        LongField2 = value;
    }

    public final long getLongField3() {
        return LongField3;
    }

    public final void setLongField3(long value) {
        LongField3 = value;
    }

    public final long getLongField4() {
        return LongField4;
    }

    public final void setLongField4(long value) {
        LongField4 = value;
    }

    public final long getLongField5() {
        return LongField5;
    }

    public final void setLongField5(long value) {
        LongField5 = value;
    }
}
