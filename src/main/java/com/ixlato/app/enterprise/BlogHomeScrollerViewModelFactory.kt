package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.ui.blog.BlogHomeScrollerViewModel
import com.ixlato.lib.blog.api.BlogRepository
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Custom declaration for DI graph. */
@Suppress("FunctionName")
internal val BlogHomeScrollerViewModelFactory: (
    Scope,
    ParametersHolder
) -> BlogHomeScrollerViewModel = { scope: Scope, _: ParametersHolder ->
    BlogHomeScrollerViewModel(
        blogRepository = scope.get<BlogRepository>(),
        schedulerRx2 = scope.get<IObservableSchedulerRx2>()
    )
}
