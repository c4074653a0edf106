package app.connection2;

public final class CommonTokenKind extends d5.c_2 {
    @Override
    public final String a() {
        return "MyCommonToken";
    }
}
