/*
 * Holds one parsed message: the markup state that parse fills from raw text, plus a label, an
 * optional index, trailing text, a footer and a chain of ControlItem rows headed by parent. The
 * constructor and reset both run parse, then run prepareItems on the row chain before storing it.
 * reset keeps earlier values wherever the new input leaves them null. copy builds a new message
 * around copies of each row under ControlItem.LOCK, and copyMessageTo moves the parsed state
 * across. toDisplayString and getDisplayText render the result.
 */
package app.menu;

import app.connection2.CharArrayStream;
import app.connection2.ClientHolder;
import app.connection2.Colour;
import app.connection2.PfodCommand;
import app.connection2.ThreadLocalFormat;
import app.fragment.FragmentUtils;
import app.parser.BasicToken;

/**
 * A parsed pfod message.
 */
public final class PfodMessage extends MarkupParser {
	/**
	 * Supplies the ClientHolder whose tokenizer parse drives; parse points that tokenizer's sink
	 * and source at this message on every call.
	 */
	public static final ThreadLocalFormat PARSER_POOL = new ThreadLocalFormat(4);

	public String text = "";
	public ControlItem parent = null;
	public String label = "";
	public final StringBuilder     buffer = new StringBuilder();
	public       Integer           index  = null; // null if no index
	public       PfodCommand style  = null;
	public       String            footer = "";
	public       boolean           open   = true;
	/**
	 * Built around this message, so holder.message is this object, and reset's writes through it
	 * land on this.label and this.index.
	 */
	public final CommandHolder holder = new CommandHolder(this);
	/**
	 * The saved fields are snapshots that reset takes before reparsing; it restores from them when
	 * the new parse leaves the matching field null.
	 */
	public        String savedLabel    = "";
	public String          savedPrefix = null;
	public String          savedSuffix = null;
	public String          savedFooter = null;
	public Integer         savedIndex  = null;

	/**
	 * A null pfodmsg or text counts as empty, label is trimmed, and a negative idx is stored as 0;
	 * prepareItems runs on next before it becomes parent.
	 */
	public PfodMessage(String pfodmsg, String label, Integer idx, String text, ControlItem next,
										 String footer) {
		super();
		if (pfodmsg == null) {
			pfodmsg = "";
		}
		parse(pfodmsg);
		// save label
		this.label = null;
		if (label != null) {
			this.label = label.trim();
		}
		this.footer = footer;
		this.index = null;
		if (idx != null) {
			// negative indexes are clamped to 0
			this.index = (idx < 0) ? 0 : idx;
		}
		// normalize text and move any text that does not normalize to the buffer
		if (text == null) {
			text = "";
		}
		int len = text.length();
		this.text = MenuRow.normalize(text);
		// Failing to normalize is judged only by a change in length; a same-length change is kept
		// in text.
		if (this.text.length() != len) {
			// just append whole text to the buffer
			buffer.append(text);
			this.text = "";
		}
		prepareItems(next);
		this.parent = next;
	}

	/**
	 * Each row of the chain takes its field defaults and the values derived from them (range,
	 * options, display scaling), as they stand after a full message or an update.
	 */
	public static void prepareItems(ControlItem item) {
		// The walk stops at a null next, so a null item does nothing; holding LOCK shares the
		// monitor that copy uses while it walks the chain.
		synchronized (ControlItem.LOCK) {
			for (; item != null; item = item.next) {
				item.fillDefaults();
				item.updateDerivedState();
			}
		}
	}

	@Override
	public final Colour defaultTag() {
		return Colour.BLACK;
	}

	/**
	 * Reads label, index, text and parent under ControlItem.LOCK, then builds a new chain by
	 * copying each row in order and linking it with append2 after the previous copy.
	 */
	public final PfodMessage copy() {
		Object lock = ControlItem.LOCK;
		PfodMessage result;

		synchronized (lock) {
			String label = this.label;
			Integer index = this.index;
			String text = this.text;
			ControlItem next = this.parent;

			ControlItem first;
			// Java monitors are re-entrant, so taking the same lock again inside the outer block
			// does not wait.
			synchronized (lock) {
				if (next == null) {
					first = null;
				} else {
					first = next.copy();
					ControlItem from = next.next;
					ControlItem last = first;
					while (from != null) {
						ControlItem item = from.copy();
						last.append2(item);
						from = from.next;
						last = item;
					}
				}
			}

			// A null pfodmsg parses as an empty string; the empty footer passed here is replaced
			// by copyMessageTo.
			result = new PfodMessage(null, label, index, text, first, "");
			copyMessageTo(result);
		}
		return result;
	}

	public final void copyMessageTo(PfodMessage to) {
		copyTo(to);
		to.open = open;
		// copy output
		StringBuilder outputTo = to.output;
		outputTo.setLength(0);
		outputTo.append(output);
		// copy buffer
		StringBuilder bufferTo = to.buffer;
		bufferTo.setLength(0);
		bufferTo.append(buffer);
		// copy style
		PfodCommand styleFrom = getStyle();
		// A style already on the target is kept; only a null target style takes this one, which is
		// EMPTY when this message has none.
		if (to.style == null) {
			to.style = styleFrom;
		}
		// copy footer
		to.footer = footer;
	}

	public final PfodCommand getStyle() {
		return style == null ? PfodCommand.EMPTY : style;
	}

	/**
	 * The result is the built text, then the label (null read as empty), then the footer, added
	 * only when it has non-blank content.
	 */
	public final String getDisplayText() {
		String result = label == null ? "" : label;
		result = buildText() + result;
		String localFooter = footer;
		if (localFooter != null && localFooter.trim().length() > 0) {
			result = FragmentUtils.startBuilder(result).append(footer).toString();
		}
		return result;
	}

	/**
	 * Each call replaces the source and resets state first. Any Throwable from tokenizing is
	 * caught, and its simple class name and message go into output instead of propagating.
	 */
	public final void parse(String pfodmsg) {
		source = new CharArrayStream(pfodmsg);
		reset();
		ClientHolder util = (ClientHolder) PARSER_POOL.get();
		try {
			util.httpClient.sink = this;
			util.httpClient.setSource(source);
			// keep reading tokens until the end marker (-1)
			BasicToken action = (BasicToken) util.httpClient.nextToken();
			while (action.kind != -1) {
				action = (BasicToken) util.httpClient.nextToken();
			}
		}
		catch (Throwable e) {
			String messg = e.getClass().getSimpleName() + " " + e.getMessage();
			output.append(messg);
		}
	}

	/**
	 * Emits '{,', then the flags in the order +, @, -, an optional '<bg name>' tag, the built
	 * text, '~', the label, the index after a backtick, '~' and the trimmed text when it is
	 * non-blank, each row's encode(), and finally '}'.
	 */
	public final String toDisplayString() {
		StringBuilder builder = new StringBuilder("{,");
		String flags = plusFlag ? "+" : "";
		if (atFlag) {
			flags = flags.concat("@");
		}
		String sb = builder.append(minusFlag ? FragmentUtils.concatStrings(flags, "-") : flags).toString();
		if (currentTag != null) {
			StringBuilder withTag = FragmentUtils.startBuilder(sb);
			String background = currentTag.formatName;
			sb = withTag.append(background == null ? "" : FragmentUtils.concatThree("<bg ", background, ">")).toString();
		}

		sb = FragmentUtils.concatStrings(FragmentUtils.startBuilder(sb).append(buildText()).toString(), "~");
		if (label != null) {
			sb = FragmentUtils.startBuilder(sb).append(label).toString();
		}
		StringBuilder withIndex = FragmentUtils.startBuilder(
				index != null ? FragmentUtils.buildPair(sb, "`").append(index.intValue()).toString() : sb);
		String text1 = text;
		sb = withIndex.append(text1 != null && text1.trim().length() != 0 ? "~" + text.trim() : "").toString();
		for (ControlItem item = parent; item != null; item = item.next) {
			sb = FragmentUtils.startBuilder(sb).append(item.encode()).toString();
		}
		return FragmentUtils.concatStrings(sb, "}");
	}


	/**
	 * Reparses in place. Index, label, tag and the three tag strings are saved and cleared, along
	 * with output, buffer and all four flags; then pfodmsg (if non-null), label and idx are
	 * applied.
	 */
	public final void reset(String pfodmsg, String label, Integer idx, ControlItem next) {
		this.savedIndex = this.index;
		this.index = null;
		this.savedLabel = this.label;
		this.label = null;
		this.prevTag = this.currentTag;
		this.currentTag = null;
		this.savedPrefix = this.charTags;
		this.savedFooter = this.tagBody;
		this.savedSuffix = this.openTag;
		this.charTags = null;
		this.openTag = null;
		this.tagBody = null;
		StringBuilder sb = this.output;
		sb.setLength(0);
		sb = this.buffer;
		sb.setLength(0);
		this.plusFlag = false;
		this.bangFlag = false;
		this.atFlag = false;
		this.minusFlag = false;
		if (pfodmsg != null) {
			this.parse(pfodmsg);
		}

		// holder.message is this object, so these writes set this message's own label and index,
		// trimmed and clamped as in the constructor.
		CommandHolder commandHolder = this.holder;
		PfodMessage target = (PfodMessage) commandHolder.message;
		target.label = null;
		if (label != null) {
			target.label = label.trim();
		}
		target = (PfodMessage) commandHolder.message;
		target.index = null;
		if (idx != null) {
			int value = idx;
			target.index = value >= 0 ? value : 0;
		}

		// A null idx or label, or a parse that sets no tag, keeps the previous value instead of
		// clearing it.
		if (this.index == null) {
			this.index = this.savedIndex;
		}
		if (this.label == null) {
			this.label = this.savedLabel;
		}
		if (this.currentTag == null) {
			this.currentTag = this.prevTag;
		}
		// The three tag strings are restored together, and only when none was set, so old and new
		// values are never mixed.
		if (this.charTags == null && this.openTag == null && this.tagBody == null) {
			this.charTags = this.savedPrefix;
			this.openTag = this.savedSuffix;
			this.tagBody = this.savedFooter;
		}
		prepareItems(next);
		this.parent = next;
	}
}
