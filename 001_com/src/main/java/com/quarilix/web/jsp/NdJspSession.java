/*
 * Adapts an HttpSession to NdHttpSession, passing plain attribute, id and invalidate calls to it.
 * A value implementing NdHttpSessionBindingListener is stored as a dynamic proxy that implements
 * the servlet HttpSessionBindingListener, so the container's bind and unbind callbacks reach the
 * framework listener as framework events. The proxy factory and the marshaller are static and are
 * built together on first use.
 */
package com.quarilix.web.jsp;

import com.quarilix.proxy.NdDynamicMarshaller;
import com.quarilix.proxy.DynamicProxyFactory;
import com.quarilix.proxy.InvocationHandlerFactory;
import com.quarilix.web.NdHttpSession;
import com.quarilix.web.NdHttpSessionBindingEvent;
import com.quarilix.web.NdHttpSessionBindingListener;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class NdJspSession implements NdHttpSession,Serializable {
	private HttpSession httpSession;
	private static DynamicProxyFactory proxyBuilder;
	private static NdDynamicMarshaller marshaller;
	
	public NdJspSession(HttpSession httpSession) {
		this.httpSession = httpSession;
	}
	
	@Override
	public Object getAttribute(String name) {
		return httpSession.getAttribute(name);
	}

	@Override
	public void removeAttribute(String name) {
		httpSession.removeAttribute(name);		
	}

	@Override
	public void setAttribute(String name, Object value) {
		// Only framework listeners are wrapped; other values are stored as given. For a wrapped
		// value, getAttribute returns the proxy, not the original listener.
		if(value instanceof NdHttpSessionBindingListener) {
			value = wrapListener((NdHttpSessionBindingListener) value);
		}
		httpSession.setAttribute(name, value);
	}

	@Override
	public void invalidate() {
		httpSession.invalidate();		
	}

	@Override
	public String getId() {
		return httpSession.getId();
	}

	@Override
	public boolean isCookieless() {
		// Returns false unconditionally; nothing here asks the container how the session is
		// tracked.
		return false;
	}

	@Override
	public int getMaxInactiveInterval() {
		return httpSession.getMaxInactiveInterval();
	}
	
	/**
	 * Builds the factory on first use, registers the framework and servlet listener interfaces,
	 * installs BindingHandlerFactory and then creates the marshaller from the factory. marshaller
	 * is assigned only here, so it stays null until this method has run.
	 */
	private static DynamicProxyFactory getProxyBuilder() {
		if (proxyBuilder == null) {
			proxyBuilder = new DynamicProxyFactory();
			proxyBuilder.registerProxyClass(NdHttpSessionBindingListener.class, HttpSessionBindingListener.class);
			proxyBuilder.setInvocationHandlerFactory(new BindingHandlerFactory());
			marshaller = new NdDynamicMarshaller(proxyBuilder);
		}
		return proxyBuilder;
	}
	
	private HttpSessionBindingListener wrapListener (NdHttpSessionBindingListener listener) {
		// The receiver getProxyBuilder() is evaluated before the marshaller argument, so the
		// marshaller is already set when it is read.
		return (HttpSessionBindingListener) getProxyBuilder().createProxy(listener, marshaller);
	}
	
	/**
	 * Supplies the invocation handler that the factory attaches to each proxy, pairing it with the
	 * shared marshaller.
	 */
	private static class BindingHandlerFactory implements InvocationHandlerFactory {
		@Override
		public Object createInvocationHandler(Object value, NdDynamicMarshaller marshaller) {
			return new BindingListenerHandler(value, marshaller);
		}
	}

	private static class BindingListenerHandler implements InvocationHandler {
		private NdDynamicMarshaller marshaller;
		private NdHttpSessionBindingListener listener;

		public BindingListenerHandler(Object value, NdDynamicMarshaller marshaller) {
			this.marshaller = marshaller;
			listener = (NdHttpSessionBindingListener)value;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			// getRemoteObject unwraps the proxy back to the original framework listener.
			if("getRemoteObject".equals(name)) {
				return listener;
			}
			if("valueBound".equals(name)) {
				// Container callback: the servlet event is rebuilt as an NdHttpSessionBindingEvent
				// around a new NdJspSession for the event's session, with the same name and value.
				HttpSessionBindingEvent event = (HttpSessionBindingEvent )args[0];
				listener.valueBound(new NdHttpSessionBindingEvent(new NdJspSession(event.getSession()),event.getName(),event.getValue()));
				return null;
			}
			if("valueUnbound".equals(name)) {
				HttpSessionBindingEvent event = (HttpSessionBindingEvent )args[0];
				listener.valueUnbound(new NdHttpSessionBindingEvent(new NdJspSession(event.getSession()),event.getName(),event.getValue()));
				return null;
			}

			// For any other method, the arguments are unmarshalled before the framework listener
			// is called. A non-null result is marshalled back, and null is returned without
			// marshalling.
			Object[] unmarshalledArgs = (Object[])marshaller.unmarshalObject(args);
			Object returnValue = method.invoke(listener,unmarshalledArgs);
			if(returnValue == null) return returnValue;
			return marshaller.marshalObject(returnValue);
		}
	}
}
