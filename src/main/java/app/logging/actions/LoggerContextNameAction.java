/*
 * Renames the logger context from the element's body text. The body text is substituted for
 * variables before use.
 */
package app.logging.actions;

import ch.qos.logback.core.joran.action.Action;
import ch.qos.logback.core.joran.spi.InterpretationContext;

import org.xml.sax.Attributes;

public final class LoggerContextNameAction extends Action {
	@Override
	public void begin(InterpretationContext ic, String name, Attributes attributes) {

	}

	@Override
	public void body(InterpretationContext ic, String name) {
		// The name parameter carries the body text here.
		String newName = ic.subst(name);
		addInfo("Setting logger context name as [" + newName + "]");
		try {
			context.setName(newName);
		} catch (IllegalStateException e) {
			addError("Failed to rename context [" + context.getName() + "] as [" + newName
					+ "]", e);
		}
	}

	@Override
	public void end(InterpretationContext ic, String n) {
	}

}
