package app.logging.actions;

import java.io.FileNotFoundException;
import java.net.URL;
import java.net.UnknownHostException;

import action.BaseIncludeAction;
import interpret.ActionException;
import interpret.ConfigException;
import interpret.ExecutionContext;

import org.xml.sax.helpers.AttributesImpl;

public final class IncludeAction extends BaseIncludeAction {

	public final class IncludedUrl {
		public URL url;
	}


	// Skips the element when an included URL is already on top of the stack
	@Override
	public void begin(ExecutionContext ec, String name, AttributesImpl attributes) throws ActionException {
		URL url = null;
		// Checking for an empty stack first means a top-level include never peeks an empty stack.
		if(!ec.objectStack.isEmpty()) {
			Object obj = ec.peekObject();
			if (obj instanceof IncludedUrl) {
				URL rootURL = ((IncludedUrl) obj).url;
				// A marker whose URL is null does not cause the element to be skipped.
				if (rootURL != null) url = rootURL;
			}
		}

		if(url != null) return;

		super.begin(ec, name, attributes);
	}

	/**
	 * Pushes the included URL onto the context's object stack.
	 */
	@Override
	public void processInclude(ExecutionContext ec, URL url) throws ConfigException {
		// Every call pushes a new marker, so begin sees the most recent include.
		IncludedUrl includedUrl = new IncludedUrl();
		includedUrl.url = url;
		ec.pushObject(includedUrl);
	}

	@Override
	public void reportError(String msg, Exception e) {
		// A missing file, an unknown host or no exception at all is reported only as info. Any
		// other exception becomes a warning that carries its cause.
		if(e == null || e instanceof FileNotFoundException || e instanceof UnknownHostException) {
			addInfo(msg);
		} else {
			addWarn(msg, e);
		}
	}
}
