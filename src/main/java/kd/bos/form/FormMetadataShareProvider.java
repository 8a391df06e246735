package kd.bos.form;

/**
 * The metadata provider used when form metadata is shared by all accounts (system property
 * "meta.share.enable"). The metadata files are the same for every account; the local metadata
 * cache then keeps them in the one shared region instead of one region per account.
 */
public class FormMetadataShareProvider extends FormMetadataProvide {
}
