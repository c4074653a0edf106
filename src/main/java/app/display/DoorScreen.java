/*
 * Simulates a garage door whose position runs from 0 to 255 over travelTime milliseconds, and
 * serves its controls as reply strings. Each processMessage call first moves the door by the
 * wall-clock time since the previous call. It then derives step from how the position changed and
 * lets a pending direction start, stop or reverse the motion through calculateNextStep. Only after
 * that does it parse the command and build the reply. The door therefore moves only when messages
 * arrive, and step, step2 and direction carry the state between calls.
 */
package app.display;

import app.screen.ScreenBase;
import app.circuit.scene.NotationBuilder;
import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.circuit.parts.CharGlyph;
import app.circuit.parts.ToggleIndicator;

public final class DoorScreen extends ScreenBase {
	public String response;
	public final NotationBuilder notation = NotationBuilder.instance;

	/**
	 * Time of the previous message, so each call can measure how long the door has been moving.
	 */
	public long lastTime;
	// Door position, 0 (closed) to 255 (open)
	public float state;
	// Last requested direction: 'O' open, 'S' stop, 'C' close
	public char direction;
	// 1 closed, 2 open, 3 stopped, 4 opening, 5 closing
	public int step;
	/**
	 * Step held before the last change made by calculateNextStep.
	 */
	public int step2;
	// Time in ms for a full travel
	public final int travelTime;
	public final ToggleIndicator mStatus;
	public final CharGlyph mOpen;
	public final CharGlyph mStop;
	public final CharGlyph mClose;
	
	public DoorScreen() {
		travelTime = 11000;
		mOpen = new CharGlyph('O', 1);
		mStop = new CharGlyph('S', 1);
		mClose = new CharGlyph('C', 1);
		mStatus = new ToggleIndicator();
		state = 0;
		direction = 'C';
		step = 1;
		step2 = 1;
		mStatus.text = "Closed";
		mStatus.flag = 0;
		mOpen.text = "Open";
		mStop.text = "<r>Stop";
		mClose.text = "Close";
		lastTime = System.currentTimeMillis();
		version = "V6";
	}

	@Override
	public final ViewStateAdapter processMessage(byte[] bArr) {
		long currentTime = System.currentTimeMillis();
		long fTimeDelta = currentTime - lastTime;
		lastTime = currentTime;
		float previousState = state;
		int cState = step;
		// Move the door by the elapsed time and stop at the end positions
		if (cState == 4) {
			// Distance is proportional to elapsed time: 1100 ms of an 11000 ms travel adds 25.5 to
			// the position.
			state = (float) ((float) fTimeDelta / travelTime * 255d + previousState);
			if (state >= 255d) {
				step = 2;
				state = 255f;
			}
		} else if (cState == 5) {
			state = (float) (previousState - (float) fTimeDelta / travelTime * 255d);
			if (state <= 0) {
				step = 1;
				state = 0;
			}
		}
		float newState = state;
		// Truncated whole position, e.g. 25.5 becomes 25, fed to the status indicator's flag.
		int bottomOffset = (int) newState;

		switch (mStatus.variant) {
			case 0:
				mStatus.flag = bottomOffset;
				break;
			default:
				mStatus.flag = bottomOffset;
				break;
		}

		// Motion is read from the position change. With no elapsed time step is left as it was, so
		// a repeat message in the same millisecond does not mark a moving door stopped.
		if (newState == previousState) {
			if (fTimeDelta > 0) {
				step = 3;
			}
		} else if (newState > previousState) {
			step = 4;
		} else {
			step = 5;
		}
		// End positions override the motion test, so a door resting at 0 reads closed, not
		// stopped.
		if (newState == 0) {
			step = 1;
		} else if (newState == 255) {
			step = 2;
		}

		char c;
		// When direction is Stop and the door rests at an end, direction is reset to that end's
		// letter.
		if (direction == 'S') {
			if (step != 3) {
				if (step == 2) {
					direction = 'O';
				} else if (step == 1) {
					direction = 'C';
				}
			}
		} else if (direction == 'O') {
			// A door not already open or opening is moved on: a closing door is first stopped, and
			// on the next message the stopped door is started opening.
			cState = step;
			if (cState != 2 && cState != 4) {
				calculateNextStep();
			}
		} else if (direction == 'C')  {
			cState = step;
			if (cState != 1 && cState != 5) {
				calculateNextStep();
			}
		}

		mStatus.text = ConstraintUtil.stateName(step);

		response = "";
		parseCommand(bArr);
		c = command.charAt(0);

		if ('.' == c) {
			boolean updating = isRefresh();
			if (!updating) {
				response = response + "{,";
				response = response + "~<+5>Garage Door";
				response = response + versionSuffix();
				response = response + "|+A~z";
				response = response + "}";
			} else {
				response = response + "{;";
				response = response + "|A";
				response = response + "}";
			}
		} else if ('A' == c) {
			// Open or Close only changes the step when the direction changes, so pressing the same
			// button twice does not stop the door.
			char action = getKeyChar();
			response = "{}";
			c = action;
			if ('O' == c) {
				c = direction;
				direction = 'O';
				if (c != 'O') {
					calculateNextStep();
				}
				buildUpdate();
			} else if ('S' == c) {
				c = direction;
				direction = 'S';
				// Stop at an end position leaves the step alone and restores the end's direction.
				if (c != 'S' && step != 2 && step != 1) {
					calculateNextStep();
				} else if (step == 2) {
					direction = 'O';
				} else if (step == 1) {
					direction = 'C';
				}
				buildUpdate();
			} else if ('C' == c) {
				c = direction;
				direction = 'C';
				if (c != 'C') {
					calculateNextStep();
				}
				buildUpdate();
			} else {
				response = "{}";
			}
		} else if ('z' == c) {
			boolean updating = isRefresh();
			if (!updating) {
				// The first request sends the full drawing: three buttons, then the status
				// indicator, each followed by a |z entry. A refresh sends only the changed values
				// through buildUpdate.
				response = notation.writeHeaderWith(50, 50, 15, false);
				response = response + "`100";
				response = response + versionSuffix();
				response = ConstraintUtil.appendFormattedDouble(35, 8, 1.5, new StringBuilder().append(response));
				response = response + mOpen.render();
				response = ConstraintUtil.appendStringsWithState(new StringBuilder(), response, "|z");
				response = ConstraintUtil.appendFormattedDouble(35, 24, 1.85, new StringBuilder().append(response));
				response = response + mStop.render();
				response = ConstraintUtil.appendStringsWithState(new StringBuilder(), response, "|z");
				response = ConstraintUtil.appendFormattedDouble(35, 41, 1.5, new StringBuilder().append(response));
				response = response + mClose.render();
				response = ConstraintUtil.appendStringsWithState(new StringBuilder(), response, "|z");
				response = ConstraintUtil.appendStringAndValue(new StringBuilder(), response, 12, 38);
				response = response + mStatus.render();
				response = ConstraintUtil.appendStringsWithState(new StringBuilder(), response, "|z");
				response = ConstraintUtil.appendTwoStrings(new StringBuilder(), response, "}");
			} else {
				buildUpdate();
			}
		} else {
			response = "{}";
		}
		ViewStateAdapter adapt = new ViewStateAdapter(response);
		return adapt;
	}
	
	// Closed starts opening, open starts closing, moving stops, stopped moves the way asked or,
	// after a Stop, reverses the last movement
	public final void calculateNextStep() {
		int cState = step;
		int next = 1;
		switch (cState) {
			case 1:
				next = 4;
				break;
			case 2:
				next = 5;
				break;
			case 4:
			case 5:
				next = 3;
				break;
			case 3:
				// Open and Close move a stopped door their way. After a Stop, step2 holds the step
				// before it, so a door stopped while closing reopens and any other stop closes.
				if (direction == 'O' || direction == 'S' && step2 == 5) {
					next = 4;
				} else {
					next = 5;
				}
				break;
		}
		step2 = cState;
		step = next;
	}
	
	/**
	 * Writes only the variable parts of the three buttons and the status indicator, replacing
	 * whatever response held.
	 */
	public final void buildUpdate() {
		response = notation.writeOpenBlock(false);
		response = response + mOpen.renderSuffix();
		response = response + mStop.renderSuffix();
		response = response + mClose.renderSuffix();
		response = response + mStatus.renderFooter();
		response = ConstraintUtil.appendTwoStrings(new StringBuilder(), response, "}");
	}
	
}
