package app.token;

public interface Token {
    String getText();
}
