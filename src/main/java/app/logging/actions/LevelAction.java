package app.logging.actions;

import action.Action;
import interpret.ExecutionContext;
import logger.Level;
import logger.Logger;

import org.xml.sax.helpers.AttributesImpl;

@Deprecated
public final class LevelAction extends Action {

	@Override
	public void begin(ExecutionContext ic, String name, AttributesImpl attributes) {
		// Without a Logger on top of the stack, only an error is reported and no level changes.
		Object topOfStack = ic.peekObject();
		if (!(topOfStack instanceof Logger)) {
			addError("For element <level>, could not find a logger at the top of execution stack.");
			return;
		}
		Logger l = (Logger) topOfStack;
		String loggerName = l.name;

		String levelStr = ic.substitute(attributes.getValue("value"));

		// Either keyword, in any letter case, clears the logger's own level instead of parsing the
		// value.
		if ("INHERITED".equalsIgnoreCase(levelStr)
				|| "NULL".equalsIgnoreCase(levelStr)) {
			l.setLevel(null);
		} else {
			Level level = Level.parse(levelStr);
			l.setLevel(level);
		}

		// Reports the level actually stored after the change, which is null when it was cleared.
		addInfo(loggerName + " level set to " + l.level);
	}

	@Override
	public void end(ExecutionContext ec, String name) {
	}

}
