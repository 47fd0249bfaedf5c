package com.solvira.onlbam.view;

/**
 * Reports whether a list sits fully at its start or end, for pull gestures.
 */
public interface IScollState
{
	/**
	 * 
	 * 스크롤리스너 지정을 위해서 listview에 인터페이스를 상속받도록 함.
	 * 
	 * @ClassName:IScollState
	 *
	 */	
	public boolean isTop();
	public boolean isBottom();
}
