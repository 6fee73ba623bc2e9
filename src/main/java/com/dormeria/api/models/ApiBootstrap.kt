package com.dormeria.api.models

data class ApiBootstrap(
  val provider: Provider,
) {
  data class Provider(
    val id: String,
    val name: String,
    val creditOptions: CreditOptions? = null,
  )

  data class CreditOptions(
    val packages: List<ApiCreditPackage>,
  )
}

data class ApiCreditPackage(
  val id: String,
  val price: ApiMoney,
  val value: ApiMoney,
)
