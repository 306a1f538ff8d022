/*
 * Forwards each integer received as an RxJava consumer to the owning SliderController's
 * handleValue method.
 */
package com.torteria.tvbox.core.widgets;

import io.reactivex.rxjava3.functions.Consumer;

public final class SliderValueConsumer implements Consumer<Integer>
{
	public final SliderController owner;

	public SliderValueConsumer(SliderController owner)
	{
		this.owner = owner;
	}

	@Override
	public final void accept(Integer integer)
	{
		owner.handleValue(integer);
	}
}
