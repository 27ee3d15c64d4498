/*
 * Maps a user record to and from XML in the NCheck.Core.Model namespace with the Simple XML
 * framework, each capitalized field becoming an element of the same name. Output order is fixed by
 * @Order, which also lists SystemId from the inherited entity. The accessors convert between
 * stored forms and caller types: the photo is held as a Base64 string and dates as strings
 * converted through DateUtil, while the other fields pass straight through. Equality and hashing
 * depend only on UserId.
 */
package com.pelnenor.ncheck_personal.dataService.bo;

import android.util.Base64;

import com.pelnenor.ncheck_personal.dataService.bo.common.UserStatus;
import com.pelnenor.ncheck_personal.dataService.bo.internal.NCheckCustomerwiseEntity;
import com.pelnenor.ncheck_personal.dataService.util.DateUtil;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * strict = false makes the reader skip elements this class does not declare instead of failing.
 */
@Root(name = "User", strict = false)
@Namespace(reference = "NCheck.Core.Model")
@Order(elements = {"SystemId", "CreatedDate", "CustomerId", "DisablePassword", "EmailAddress", "FirstName", "LastName",
        "LoginName", "LongField1", "LongField2", "LongField3", "LongField4", "LongField5", "ModifiedDate", "Photo",
        "Status", "StringField1", "StringField2", "StringField3", "StringField4", "StringField5", "UserId"})
public class User extends NCheckCustomerwiseEntity {

    // This is the only element without required = false, so reading XML that lacks UserId fails.
    // Every other element may be absent and then keeps its Java default (null, 0 or false).
    @Element
    @Namespace(reference = "NCheck.Core.Model")
    private long UserId;

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String LoginName;

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String FirstName;

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String LastName;

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String EmailAddress;

    // Stored Base64-encoded so the binary image fits in an XML text element; callers reach it as
    // bytes through getPhoto and setPhoto.
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String Photo;

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private UserStatus Status;

    // Kept as a string so it serializes unchanged; getCreatedDate and setCreatedDate convert it
    // with DateUtil.
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String CreatedDate;

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String ModifiedDate;

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long CustomerId;

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String StringField1;

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String StringField2;

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String StringField3;

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String StringField4;

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String StringField5;

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long LongField1;

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long LongField2;

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long LongField3;

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long LongField4;

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long LongField5;

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private boolean DisablePassword;

    public long getUserId() {
        return UserId;
    }

    public void setUserId(long userId) {
        this.UserId = userId;
    }

    public String getLoginName() {
        return LoginName;
    }

    public void setLoginName(String loginName) {
        this.LoginName = loginName;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        this.FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        this.LastName = lastName;
    }

    public String getEmailAddress() {
        return EmailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.EmailAddress = emailAddress;
    }

    public byte[] getPhoto() {
        // Decodes on every call, returning a fresh array. A missing photo and one that fails to
        // decode both yield null, so callers cannot tell the two apart.
        try {
            if (Photo != null) {
                return Base64.decode(Photo, Base64.DEFAULT);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public void setPhoto(byte[] photo) {
        // A null argument leaves any existing photo in place instead of clearing it.
        if (photo != null)
            this.Photo = Base64.encodeToString(photo, Base64.DEFAULT);
    }

    public UserStatus getStatus() {
        return Status;
    }

    public void setStatus(UserStatus status) {
        this.Status = status;
    }

    public Date getCreatedDate() {
        // Parses the stored string through DateUtil on each call rather than caching a Date.
        return DateUtil.getDate(CreatedDate);
    }

    public void setCreatedDate(Date createdDate) {
        this.CreatedDate = DateUtil.getDate(createdDate);
    }

    public Date getModifiedDate() {
        return DateUtil.getDate(ModifiedDate);
    }

    public void setModifiedDate(Date modifiedDate) {
        this.ModifiedDate = DateUtil.getDate(modifiedDate);
    }

    public long getCustomerId() {
        return CustomerId;
    }

    public void setCustomerId(long customerId) {
        this.CustomerId = customerId;
    }

    public String getStringField1() {
        return StringField1;
    }

    public void setStringField1(String stringField1) {
        this.StringField1 = stringField1;
    }

    public String getStringField2() {
        return StringField2;
    }

    public void setStringField2(String stringField2) {
        this.StringField2 = stringField2;
    }

    public String getStringField3() {
        return StringField3;
    }

    public void setStringField3(String stringField3) {
        this.StringField3 = stringField3;
    }

    public String getStringField4() {
        return StringField4;
    }

    public void setStringField4(String stringField4) {
        this.StringField4 = stringField4;
    }

    public String getStringField5() {
        return StringField5;
    }

    public void setStringField5(String stringField5) {
        this.StringField5 = stringField5;
    }

    public long getLongField1() {
        return LongField1;
    }

    public void setLongField1(long longField1) {
        this.LongField1 = longField1;
    }

    public long getLongField2() {
        return LongField2;
    }

    public void setLongField2(long longField2) {
        this.LongField2 = longField2;
    }

    public long getLongField3() {
        return LongField3;
    }

    public void setLongField3(long longField3) {
        this.LongField3 = longField3;
    }

    public long getLongField4() {
        return LongField4;
    }

    public void setLongField4(long longField4) {
        this.LongField4 = longField4;
    }

    public long getLongField5() {
        return LongField5;
    }

    public void setLongField5(long longField5) {
        this.LongField5 = longField5;
    }

    public boolean isDisablePassword() {
        return DisablePassword;
    }

    public void setDisablePassword(boolean disablePassword) {
        this.DisablePassword = disablePassword;
    }

    @Override
    public String toString() {
        // Leaves out Photo and the numbered String and Long fields, so the Base64 image never
        // appears in this text.
        return "SystemId:" + this.getSystemId() + "\nCreatedDate: " + CreatedDate + "\nCustomerId: " + CustomerId
                + " \nEmailAddress: " + EmailAddress + "\nFirstName: " + FirstName + "\nLastName: " + LastName
                + "\nLoginName: " + LoginName + "\nModifiedDate: " + ModifiedDate + "\nStatus: " + Status + "\nUserId: " + UserId
                + "\nDisablePassword: " + DisablePassword;
    }

    @Override
    public boolean equals(Object otherObj) {
        // Compares by UserId alone, so two users with different names but the same id are equal;
        // null or any non-User object gives false.
        if (otherObj != null) {
            if (otherObj instanceof User) {
                return ((User) otherObj).getUserId() == this.UserId;
            } else {
                return false;
            }
        }
        return false;
    }

    // Follows equals: only UserId counts.
    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, the same formula as Long.hashCode; e.g. UserId
        // 5 gives 5 ^ 0 = 5.
        return (int) (UserId ^ (UserId >>> 32));
    }

}
