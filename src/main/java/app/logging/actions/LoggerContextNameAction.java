package app.logging.actions;

import action.Action;
import interpret.ExecutionContext;

import org.xml.sax.helpers.AttributesImpl;

public final class LoggerContextNameAction extends Action {
	@Override
	public void begin(ExecutionContext ic, String name, AttributesImpl attributes) {

	}

	@Override
	public void body(ExecutionContext ic, String name) {
		// The element body text goes through variable substitution before it is used as the name.
		String origName = ic.substitute(name);
		String newName = origName;
		addInfo("Setting logger context name as [" + newName + "]");
		try {
			context.setName(newName);
		} catch (IllegalStateException e) {
			// When renaming is refused, the context keeps its current name, and the error reports
			// both the old and the requested name.
			addErrorWithCause("Failed to rename context [" + context.getName() + "] as [" + newName
					+ "]", e);
		}
	}

	@Override
	public void end(ExecutionContext ic, String n) {
	}

}
