package org.yaml.snakeyaml.parser;

import lib.yaml.model.events.ParserEvent;

public interface PushDispatcher {
  /** Tells whether the next event is of the given kind. */
  boolean accepts(ParserEvent.Kind event);

  /**
   * Lets a caller inspect the coming event before taking it with next().
   */
  ParserEvent peek();

  ParserEvent next();
}
