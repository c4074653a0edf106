package app.sms;

/**
 * One SMS worth of a message: data is the whole message's bytes, offset where this chunk starts in
 * it, and text the chunk encoded for sending.
 */
public final class Base64Chunk {
    public int offset;
    public Object data;
    public Object text;
}
