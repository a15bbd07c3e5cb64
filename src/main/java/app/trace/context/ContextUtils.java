package app.trace.context;

import app.model2.AppUtils;
import app.trace.SpanImpl;
import e.e.b_2;
import e.e.c_2;

/** Helpers for storing a {@link SpanImpl} in a context. */
public final class ContextUtils {
  /**
   * Every call shares this one key instance, and its hash also places the span entry.
   */
  public static final b_2.d_2<SpanImpl> SPAN_KEY = b_2.l("opencensus-trace-span-key");

  /**
   * Returns a new context holding {@code span} under {@link #SPAN_KEY} together with the entries
   * of {@code context}.
   *
   * @param context the context to extend.
   * @param span the span to be stored in the returned context.
   * @return a new context holding {@code span} in addition to the entries of {@code context}.
   */
  public static b_2 withSpan(b_2 context, SpanImpl span) {
    AppUtils.requireNonNullWith(context, "context");
    // With no existing root, a single-entry node is built. Otherwise the key, span and key hash go
    // to root.b.
    c_2.d_2 root = context.d.a;
    c_2 entries =
        root == null
            ? new c_2<>(new c_2.c_3(SPAN_KEY, span))
            : new c_2<>(root.b(SPAN_KEY, span, SPAN_KEY.hashCode(), 0));
    // The new context keeps a reference to context alongside the new entries.
    return new b_2(context, entries);
  }
}
