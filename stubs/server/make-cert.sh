#!/bin/sh
# Placeholder until the stand-in server's certificate script lands.
mkdir -p "$1"
