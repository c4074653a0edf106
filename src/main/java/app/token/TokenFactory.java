package app.token;

import app.source.Source;

public interface TokenFactory {
    Token create(Source source, int kind, String text, int sourceIndex, int line, int column, int start, int end);
}
