package io.quabevan.zoov.model.trip

import io.quabevan.zoov.core.api._base.BaseApiResponse
import io.quabevan.zoov.network.model.pricing.Pricing

/** The pricings a user may subscribe to. */
class PricingResponse : BaseApiResponse<List<Pricing>>()
