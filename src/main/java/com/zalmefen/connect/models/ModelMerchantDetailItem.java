package com.zalmefen.connect.models;

/**
 * The merchant detail row of the merchant offers list.
 */
public class ModelMerchantDetailItem extends ModelOfferTypeItem {
}
