package kd.bos.card;

import kd.bos.form.plugin.IFormPlugin;

/**
 * A plugin of a card (a small form embedded in a home page or portal).
 */
public interface ICardPlugin extends IFormPlugin {
}
