package com.quarilix.web;

/**
 * Session attribute that is told when it is bound to or unbound from a session.
 */
public interface NdHttpSessionBindingListener {
	void valueBound(NdHttpSessionBindingEvent event);
	void valueUnbound(NdHttpSessionBindingEvent event);
}
