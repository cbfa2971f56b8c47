/*
 * Carries a status code, an optional description and optional typed content, with static factories
 * for the common shapes.
 */
package com.welrador.zinny;

/**
 * Result of an SDK call: code 200 is success, any other code is a failure with a description.
 */
public class NZResult<T> {

    protected final int code;
    protected final String description;
    protected final T content;

    public NZResult(int code, String description, T content) {
        this.code = code;
        this.description = description;
        this.content = content;
    }

    public boolean isSuccess() {
        return code == 200;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public T getContent() {
        return content;
    }

    @Override
    public String toString() {
        // getResult(9999, "no server") prints NZResult{code=9999, description=no server,
        // content=null}. Because of getClass(), a KGResult prints its own name instead.
        return getClass().getSimpleName() + "{code=" + code + ", description=" + description + ", content=" + content + "}";
    }

    public static <T> NZResult<T> getResult(int code) {
        return new NZResult<T>(code, null, null);
    }

    public static <T> NZResult<T> getResult(int code, String description) {
        return new NZResult<T>(code, description, null);
    }

    public static <T> NZResult<T> getResult(NZResult<?> result) {
        // Keeps the code and description but drops the content, so the result can be retyped, for
        // example an NZResult<JSONObject> passed on as an NZResult<Void>.
        return new NZResult<T>(result.getCode(), result.getDescription(), null);
    }

    public static <T> NZResult<T> getSuccessResult() {
        return new NZResult<T>(200, null, null);
    }

    public static <T> NZResult<T> getSuccessResult(T content) {
        return new NZResult<T>(200, null, content);
    }
}
