package app.trace.context;

import app.util.AppUtils;
import app.trace.SpanImpl;
import io.grpc.Context;

/** Helpers for storing a {@link SpanImpl} in a context. */
public final class ContextUtils {
  /**
   * Every call shares this one key instance, and its hash also places the span entry.
   */
  public static final Context.Key<SpanImpl> SPAN_KEY = Context.key("opencensus-trace-span-key");

  /**
   * Returns a new context holding {@code span} under {@link #SPAN_KEY} together with the entries
   * of {@code context}.
   *
   * @param context the context to extend.
   * @param span the span to be stored in the returned context.
   * @return a new context holding {@code span} in addition to the entries of {@code context}.
   */
  public static Context withSpan(Context context, SpanImpl span) {
    AppUtils.checkNotNull(context, "context");
    // The new context keeps a reference to context alongside the new entry.
    return context.withValue(SPAN_KEY, span);
  }
}
