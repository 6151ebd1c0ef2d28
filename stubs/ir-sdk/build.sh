#!/usr/bin/env bash
# placeholder until the IR SDK stand-in lands
mkdir -p "$1"
