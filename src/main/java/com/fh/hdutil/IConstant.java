package com.fh.hdutil;

public interface IConstant {
}
