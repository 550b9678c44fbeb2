/*
 * Exception carrying a message that names the text of the given math expression, for an expression
 * judged badly formatted.
 */
package net.vallara.autopilot.math.exception;

import net.vallara.autopilot.runtime.expression.MathExpression;

public class BadExpressionFormatException extends MathExpressionException
{
    public BadExpressionFormatException(MathExpression expression)
    {
        super("Bad math expression format : " + expression.getExpressionText());
    }
}
