package com.lenovo.themecenter.frameworks.interfaces;

/**
 * Listener type that the boot animation slider view accepts for its moves.
 */
public interface IHorzontalSliderViewMove {
}
