package io.quabevan.zoov.api.trip.model.response

import io.quabevan.zoov.core.api._base.BaseApiResponse

/** The envelope of a subscription or pass taken, as the backend sends it. */
class StupidOverrideOfBaseApiResponseForPrePayment<T>(
    data: T? = null,
) : BaseApiResponse<T>(data)
