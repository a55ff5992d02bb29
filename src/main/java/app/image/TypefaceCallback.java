package app.image;

import android.os.Handler;

import p0.ResultDispatcher;

public final class TypefaceCallback implements ActivityHolder2 {
    public final ResultDispatcher dispatcher;
    public final Handler handler;

    public TypefaceCallback(ResultDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.handler = null;
    }

    @Override
    public final void onTypefaceResult(Object obj) {
        TypefaceResult typefaceResult = (TypefaceResult) obj;
        Handler handler = this.handler;
        ResultDispatcher resultDispatcher = this.dispatcher;
        if (typefaceResult == null) {
            resultDispatcher.dispatchError(1, handler);
        } else if (typefaceResult.resultCode == 0) {
            resultDispatcher.dispatchResult(typefaceResult.typeface, handler);
        } else {
            resultDispatcher.dispatchError(typefaceResult.resultCode, handler);
        }
    }
}
