/*
 * Sets the level of the Logger on top of the Joran stack from the value attribute, then reports
 * the new level.
 */
package app.logging.actions;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.core.joran.action.Action;
import ch.qos.logback.core.joran.spi.InterpretationContext;

import org.xml.sax.Attributes;

@Deprecated
public final class LevelAction extends Action {

	@Override
	public void begin(InterpretationContext ic, String name, Attributes attributes) {
		Object topOfStack = ic.peekObject();
		// With no Logger on top, an error is recorded and the element is ignored.
		if (!(topOfStack instanceof Logger)) {
			addError("For element <level>, could not find a logger at the top of execution stack.");
			return;
		}
		Logger l = (Logger) topOfStack;
		String loggerName = l.getName();

		String levelStr = ic.subst(attributes.getValue("value"));

		// These values are compared case-insensitively, so "null" and "Inherited" also match.
		// Setting null makes the logger inherit its level.
		if ("INHERITED".equalsIgnoreCase(levelStr)
				|| "NULL".equalsIgnoreCase(levelStr)) {
			l.setLevel(null);
		} else {
			// Logback's toLevel falls back to DEBUG for an unrecognized string.
			Level level = Level.toLevel(levelStr);
			l.setLevel(level);
		}

		addInfo(loggerName + " level set to " + l.getLevel());
	}

	@Override
	public void end(InterpretationContext ec, String name) {
	}

}
