package app.trace.inject;

import app.trace.SpanContext;

/** Writes a {@link SpanContext} into a carrier. */
public abstract class Injector {

  /**
   * Carrier-specific writer passed to inject. C is the type of carrier it adds values to.
   */
  public static abstract class Setter<C> {}

  /**
   * Injects {@code context} into {@code carrier} using {@code setter}.
   *
   * @param context the context to inject.
   * @param carrier holds propagated fields.
   * @param setter object used to add values to the carrier.
   */
  public abstract <C> void inject(SpanContext context, C carrier, Setter<C> setter);
}
