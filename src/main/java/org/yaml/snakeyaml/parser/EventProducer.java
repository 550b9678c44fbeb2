/*
 * Supplies parser events one at a time through a single produce call.
 */
package org.yaml.snakeyaml.parser;

import lib.yaml.model.events.ParserEvent;

interface EventProducer {
  ParserEvent produce();
}
