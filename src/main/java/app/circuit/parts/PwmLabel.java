/*
 * Holds the state of a PWM label and does no drawing of its own. The no-argument constructor
 * places the label at 10, 9 and makes a LabelledGauge payload with text "<bk>PWM ". The int
 * constructor sets kind 1, an empty-string payload and symbol 'a', and does not read its argument.
 */
package app.circuit.parts;

import androidx.activity.j_2;
import app.circuit.scene.NotationBuilder;

/*
 * PWM symbol.
 */
public final class PwmLabel extends GlyphStyle {

    public final int kind;

    public final NotationBuilder factory = NotationBuilder.instance;

    public final char symbol;

    public final Object payload;

    public int value;

    public PwmLabel() {
        this.kind = 0;
        j_2.l1(4);
        this.symbol = 'P';
        this.payload = new LabelledGauge('P', 0);
        this.value = 0;
        this.offsetX = 10.0;
        this.offsetY = 9.0;
        ((GlyphStyle) this.payload).text = "<bk>PWM ";
        this.flag = 0;
    }

    public PwmLabel(int variant) {
        this.kind = 1;
        j_2.l1(3);
        this.payload = "";
        this.symbol = 'a';
    }
}
