/*
 * Empty abstract base type that TopicCaseModelImpl extends; it declares no members.
 */
package net.vallara.autopilot.core.model.topiccase;

abstract public class ModelBase {
}
