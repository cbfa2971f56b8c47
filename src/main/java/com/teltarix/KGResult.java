/*
 * Wraps the SDK's own result type so game code gets results under its own class. The factories
 * mirror those of NZResult, and a result counts as success only for code 200.
 */
package com.teltarix;

import com.welrador.zinny.NZResult;

/**
 * The game SDK's result, with the same codes as NZResult.
 */
public class KGResult<T> extends NZResult<T> {

    public KGResult(int code, String description, T content) {
        super(code, description, content);
    }

    public static <T> KGResult<T> getResult(int code) {
        return new KGResult<T>(code, null, null);
    }

    public static <T> KGResult<T> getResult(int code, String description) {
        return new KGResult<T>(code, description, null);
    }

    /**
     * Takes the code and description of an NZResult or of another KGResult.
     */
    public static <T> KGResult<T> getResult(NZResult<?> result) {
        // The content is dropped and the type parameter changes, so a typed NZResult can be passed
        // on as a KGResult<Void>.
        return new KGResult<T>(result.getCode(), result.getDescription(), null);
    }

    public static <T> KGResult<T> getSuccessResult() {
        return new KGResult<T>(200, null, null);
    }
}
