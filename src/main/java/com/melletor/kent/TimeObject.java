package com.melletor.kent;

// SKELETON: to be written (issue 4)
public class TimeObject {
}
