/*
 * Handles Logback include elements. An included URL is pushed onto the interpretation stack as an
 * IncludedUrl marker instead of its content being parsed here. Include failures are logged at a
 * lower severity.
 */
package app.logging.actions;

import java.io.FileNotFoundException;
import java.net.URL;
import java.net.UnknownHostException;

import ch.qos.logback.core.joran.action.AbstractIncludeAction;
import ch.qos.logback.core.joran.spi.ActionException;
import ch.qos.logback.core.joran.spi.InterpretationContext;
import ch.qos.logback.core.joran.spi.JoranException;

import org.xml.sax.Attributes;

public final class IncludeAction extends AbstractIncludeAction {

	/**
	 * Inner class, so each instance is tied to an IncludeAction.
	 */
	public final class IncludedUrl {
		public URL url;
	}


	// Skips the element when an included URL is already on top of the stack
	@Override
	public void begin(InterpretationContext ec, String name, Attributes attributes) throws ActionException {
		URL url = null;
		// Checking isEmpty first keeps peekObject from reading an empty stack.
		if(!ec.isEmpty()) {
			Object obj = ec.peekObject();
			if (obj instanceof IncludedUrl) {
				URL rootURL = ((IncludedUrl) obj).url;
				if (rootURL != null) url = rootURL;
			}
		}

		// When a non-null included URL is already on top of the stack, the element is skipped
		// entirely and super.begin is not called.
		if(url != null) return;

		super.begin(ec, name, attributes);
	}

	/**
	 * Pushes the included URL onto the context's object stack.
	 */
	@Override
	public void processInclude(InterpretationContext ec, URL url) throws JoranException {
		IncludedUrl includedUrl = new IncludedUrl();
		includedUrl.url = url;
		ec.pushObject(includedUrl);
	}

	@Override
	public void handleError(String msg, Exception e) {
		// A missing file, an unknown host or no exception at all is recorded as info. Any other
		// exception becomes a warning that includes its cause.
		if(e == null || e instanceof FileNotFoundException || e instanceof UnknownHostException) {
			addInfo(msg);
		} else {
			addWarn(msg, e);
		}
	}
}
