/*
 * Checked error for layout XML that is malformed or carries bad attributes, with static factories
 * that build a uniform message from the element name, attribute name and value.
 */
package com.ralraria.ad.viewinflater.inflate;

public class XmlFormatException extends Exception {

    public XmlFormatException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Example: ("alpha", "foo") gives "Unknown attribute of alpha : foo".
     */
    public static XmlFormatException invalidAttrNameException(String elementName, String attrName) {
        String msg = String.format("Unknown attribute of %s : %s", elementName, attrName);
        return new XmlFormatException(msg);
    }

    public static XmlFormatException invalidAttrValueException(String elementName, String attrName, String attrValue) {
        String msg = String.format("Invalid attribute of %s (%s : %s)", elementName, attrName, attrValue);
        return new XmlFormatException(msg);
    }

    /**
     * The description comes first in the arguments but last in the message: ("Bad float number
     * format", "alpha", "fromAlpha", "x") gives "Invalid attribute of alpha (fromAlpha : x) : Bad
     * float number format".
     */
    public static XmlFormatException invalidAttrValueException(String desc, String elementName, String attrName, String attrValue) {
        String msg = String.format("Invalid attribute of %s (%s : %s) : %s", elementName, attrName, attrValue, desc);
        return new XmlFormatException(msg);
    }

    /**
     * These wrappers fix the description for each kind of parse failure, so number and path errors
     * all read alike and name the element, attribute and offending value.
     */
    public static XmlFormatException attrValueFloatFormatException(String elementName, String attrName, String attrValue) {
        return XmlFormatException.invalidAttrValueException("Bad float number format", elementName, attrName, attrValue);
    }

    public static XmlFormatException attrValueIntegerFormatException(String elementName, String attrName, String attrValue) {
        return XmlFormatException.invalidAttrValueException("Bad integer number format", elementName, attrName, attrValue);
    }

    public static XmlFormatException attrValueLongFormatException(String elementName, String attrName, String attrValue) {
        return XmlFormatException.invalidAttrValueException("Bad long number format", elementName, attrName, attrValue);
    }

    public static XmlFormatException attrValueFilePathFormatException(String elementName, String attrName, String attrValue) {
        return XmlFormatException.invalidAttrValueException("Bad file path format", elementName, attrName, attrValue);
    }
}
