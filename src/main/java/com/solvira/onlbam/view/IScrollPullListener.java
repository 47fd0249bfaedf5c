package com.solvira.onlbam.view;

import android.content.Context;

/**
 * Receives pull-up and pull-down gestures, each with the Context to act in.
 */
public interface IScrollPullListener
{
	/**
	 * 
	 * 스크롤리스너 지정을 위해서 scrollview에 인터페이스를 상속받도록 함.
	 * 
	 * @ClassName:IScrollPullListener
	 *
	 */
	
	/**
	 * 풀업 이벤트 발생시 호출
	 */
	void onPullUp(Context ct);

	/**
	 * 풀다운 이벤트 발생시 호출
	 */
	void onPullDown(Context ct);
}
