/*
 * Builds the CommonBadgeProvider from the scope's MessageRepository and a scheduler pairing chosen
 * here.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.providers.CommonBadgeProviderImpl
import com.ixlato.lib.message.api.MessageRepository
import com.ixlato.lib.milton.common.badge.CommonBadgeProvider
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CommonBadgeProviderSingle : Function2<Scope, ParametersHolder, CommonBadgeProvider> {

	/**
	 * The arguments are positional, so their order must match CommonBadgeProviderImpl's
	 * constructor; the scheduler comes from subscribeIoObserveAndroidMain() at this call, not from
	 * Koin.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder) = CommonBadgeProviderImpl(
		scope.get<MessageRepository>(),
		IObservableSchedulerRx2.subscribeIoObserveAndroidMain()
	)

}
