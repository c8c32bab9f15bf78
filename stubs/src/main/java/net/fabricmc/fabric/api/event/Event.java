// Stand-in for Fabric API's Event: listeners in order, behind one invoker. A boolean callback stops at
// the first false and an InteractionResult one at the first result other than PASS, as Fabric API's do.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.InteractionResult;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    public Event(Class<T> type) {
        invoker = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> result = method.getReturnType();
            Object pass = result == boolean.class ? Boolean.TRUE : result == InteractionResult.class ? InteractionResult.PASS : null;
            for (T listener : listeners) {
                try {
                    Object r = method.invoke(listener, args);
                    if (pass != null && !pass.equals(r)) return r;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
            return pass;
        }));
    }

    /**
     * Listeners run only in registration order; Fabric API's Event can also register them in
     * ordered phases.
     */
    public void register(T listener) { listeners.add(listener); }

    public T invoker() { return invoker; }
}
