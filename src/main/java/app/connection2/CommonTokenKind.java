/*
 * Token whose text is always the fixed label MyCommonToken.
 */
package app.connection2;

public final class CommonTokenKind extends app.parser.BasicToken {
    @Override
    public final String getText() {
        return "MyCommonToken";
    }
}
