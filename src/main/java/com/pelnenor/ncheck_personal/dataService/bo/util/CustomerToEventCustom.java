package com.pelnenor.ncheck_personal.dataService.bo.util;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Class representation CustomerToEventCustom
 */
@Root(name = "CustomerToEventCustom", strict = false)
@Namespace(reference = "NCheck.Core.Model")
@Order(elements = { "CustomerId", "DisplayText", "FieldName", "ValueType" })
public class CustomerToEventCustom {

    // All four fields are optional strings in the NCheck.Core.Model namespace. An absent element
    // leaves its field null. Because the root sets strict = false, unknown elements are skipped
    // when reading.
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String CustomerId;

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String DisplayText;

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String FieldName;

    // The field names double as the XML element names and must match the Order list on the class.
    // Renaming a field changes the serialized form.
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String ValueType;

    /**
     * Getter for CustomerId
     *
     * @return
     *    CustomerId
     */

    public String getCustomerId() {
        return CustomerId;
    }

    /**
     * Setter for CustomerId
     *
     * @param customerId
     */

    public void setCustomerId(String customerId) {
        CustomerId = customerId;
    }

    /**
     * Getter for DisplayText
     *
     * @return
     *    DisplayText
     */

    public String getDisplayText() {
        return DisplayText;
    }

    /**
     * Setter for DisplayText
     *
     * @param displayText
     */

    public void setDisplayText(String displayText) {
        DisplayText = displayText;
    }

    /**
     * Getter for FieldName
     *
     * @return
     *    FieldName
     */

    public String getFieldName() {
        return FieldName;
    }

    /**
     * Setter for FieldName
     *
     * @param fieldName
     */

    public void setFieldName(String fieldName) {
        FieldName = fieldName;
    }

    /**
     * Getter for ValueType
     *
     * @return
     *   ValueType
     */

    public String getValueType() {
        return ValueType;
    }

    /**
     * Setter for ValueType
     *
     * @param valueType
     */
    public void setValueType(String valueType) {
        ValueType = valueType;
    }

}
