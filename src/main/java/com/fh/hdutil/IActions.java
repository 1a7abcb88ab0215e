package com.fh.hdutil;

public interface IActions {
}
