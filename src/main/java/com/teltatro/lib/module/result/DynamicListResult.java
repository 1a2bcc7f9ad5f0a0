package com.teltatro.lib.module.result;

public class DynamicListResult<T> {

    private Class<T> clazz;

    public void setResult() {

    }

    // Java code for creating instance of Generic Type
    public T getInstanceOfT(Class<T> clazz)
            throws InstantiationException,
                   IllegalAccessException {
        // Throws if clazz is abstract or has no accessible no-argument constructor.
        return clazz.newInstance();
    }
}
