package i3;

/**
 * The result of a QR scan handed back by the scanner activity: a holds the decoded text, b the
 * barcode format name (for example "QR_CODE") and c the raw bytes. All three are null when nothing
 * was scanned.
 */
public final class a_2 {
    public final String a;
    public final String b;
    public final byte[] c;

    public a_2(String a, String b, byte[] c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
